package ctrip.business;

import java.io.Serializable;

/**
 * Base of the app's view models: serialisable and cloneable (shallow copy; subclasses deepen it).
 */
public class ViewModel implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    @Override
    public ViewModel clone() throws CloneNotSupportedException {
        return (ViewModel) super.clone();
    }
}
