// Stand-in for the data binding runtime's android.databinding.ViewDataBinding (the build's
// data binding compiler is not used). Each binding class com.mitazo.ar.databinding.<Name>Binding
// extends it, passes its layout's root view to this constructor and has a public static
// bind(View) that DataBindingUtil calls. setVariable(id, value) returns whether the binding has
// that variable; executePendingBindings() applies what setVariable was given (here nothing: a
// binding that defers its work overrides it).
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public void executePendingBindings() {
    }
}
