package androidx.databinding;

/**
 * The binding component of this module. No layout uses binding adapters that need instances, so it
 * declares no getters.
 */
public interface DataBindingComponent {
}
