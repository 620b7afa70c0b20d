package zallatia.yixun.weather;

public final class R {
    public static final class string {
        public static final int setting = 2131689689;

        public static final int app_name = 2131689503;

        public static final int cancel = 2131689542;

        public static final int notifyMsg = 2131689662;

        public static final int notifyTitle = 2131689663;
    }

}
