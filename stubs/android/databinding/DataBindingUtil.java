// Stand-in for the data binding runtime's android.databinding.DataBindingUtil. inflate() inflates
// the layout and binds it with the class named after the layout's resource entry name:
// "item_discover_brief" -> com.mitazo.ar.databinding.ItemDiscoverBriefBinding, whose public static
// bind(View) is called by reflection.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            // With a null parent and attachToParent true this stub throws; the library inflates
            // unattached.
            parent.addView(root);
        }
        String name = inflater.getContext().getResources().getResourceEntryName(layoutId);
        StringBuilder className = new StringBuilder("com.mitazo.ar.databinding.");
        for (String part : name.split("_")) {
            if (!part.isEmpty()) {
                className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        className.append("Binding");
        try {
            return (T) Class.forName(className.toString()).getMethod("bind", View.class)
                    .invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no binding " + className + " for layout " + name, e);
        }
    }
}
