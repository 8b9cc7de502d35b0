/*
 * Builds lists of view models from plain item arrays by reflection, picking a matching public
 * one-argument constructor for each item.
 */
package elvora.com.cracknel.viewModels;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class ViewModelsCompat {

    private ViewModelsCompat() {
    }

    /**
     * One view model per item, through the view model's public single-argument constructor. A null
     * array gives an empty list.
     */
    public static <VM> List<VM> createViewModels(Class<VM> viewModelClass, Object[] items) {
        List<VM> viewModels = new ArrayList<>();
        if (items == null) {
            return viewModels;
        }
        for (Object item : items) {
            viewModels.add(create(viewModelClass, item));
        }
        return viewModels;
    }

    private static <VM> VM create(Class<VM> viewModelClass, Object item) {
        // Tries public constructors in the order getConstructors returns them, which Java does not
        // fix; the first one-parameter constructor that accepts the item wins, and a null item
        // matches any of them.
        for (Constructor<?> constructor : viewModelClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            // isInstance is false for primitive parameter types such as int, so such a constructor
            // never matches a non-null item.
            if (types.length == 1 && (item == null || types[0].isInstance(item))) {
                try {
                    return viewModelClass.cast(constructor.newInstance(item));
                } catch (Exception e) {
                    // Wraps reflection failures, including an exception thrown by the constructor
                    // itself.
                    throw new IllegalStateException("Cannot create " + viewModelClass, e);
                }
            }
        }
        throw new IllegalArgumentException("No constructor of " + viewModelClass + " takes " + item);
    }
}
