/*
 * Returns the registrar's components in their original order, replacing each named one with a copy
 * whose factory brackets creation with ComponentTracer begin and end calls under that name;
 * unnamed components pass through unchanged.
 */
package components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracedComponentRegistrar implements ComponentRegistrarProcessor {
  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> result = new ArrayList<>();
    for (Component c : registrar.getComponents()) {
      String name = c.getName();
      if (name != null) {
        // Wrap the factory so that creating a named component is traced under its name
        Component<?> finalComponent = c;
        c =
            c.withFactory(
                container -> {
                  try {
                    ComponentTracer.begin(name);
                    return finalComponent.getFactory().create(container);
                  } finally {
                    ComponentTracer.end();
                  }
                });
      }
      result.add(c);
    }
    return result;
  }
}
