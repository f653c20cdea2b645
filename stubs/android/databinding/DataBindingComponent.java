// Stands in for the data binding runtime library (com.android.databinding:library), which is not
// served: the component the generated code passes around. This app declares no binding adapters,
// so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
