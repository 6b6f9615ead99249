// Host stand-in: completion that carries no error.
package org.fenlario.header.core;

public abstract class NoErrorCompletion {
}
