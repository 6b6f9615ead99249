// Host stand-in: component: started by the boot once every bean is made.
package org.fenlario.header;

public interface Component {
    boolean start();

    boolean stop();
}
