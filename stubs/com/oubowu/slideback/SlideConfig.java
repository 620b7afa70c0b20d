// Stand-in for SlideBack (com.oubowu.slideback) com.oubowu.slideback.SlideConfig and its Builder.
// rotateScreen (3D turn of the sliding screen) is taken but not drawn.
package com.oubowu.slideback;

public class SlideConfig {
    private boolean mEdgeOnly;
    private boolean mLock;
    private float mEdgePercent;
    private float mSlideOutPercent;

    public boolean isEdgeOnly() {
        return mEdgeOnly;
    }

    public boolean isLock() {
        return mLock;
    }

    public float getEdgePercent() {
        return mEdgePercent;
    }

    public float getSlideOutPercent() {
        return mSlideOutPercent;
    }

    public static class Builder {
        private final SlideConfig mConfig = new SlideConfig();

        public Builder rotateScreen(boolean rotate) {
            return this;
        }

        public Builder edgeOnly(boolean edgeOnly) {
            mConfig.mEdgeOnly = edgeOnly;
            return this;
        }

        public Builder lock(boolean lock) {
            mConfig.mLock = lock;
            return this;
        }

        public Builder edgePercent(float percent) {
            mConfig.mEdgePercent = percent;
            return this;
        }

        public Builder slideOutPercent(float percent) {
            mConfig.mSlideOutPercent = percent;
            return this;
        }

        public SlideConfig create() {
            return mConfig;
        }
    }
}
