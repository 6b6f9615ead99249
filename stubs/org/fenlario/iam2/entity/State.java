// Host stand-in (IAM2 module): group state.
package org.fenlario.iam2.entity;

public enum State {
    Enabled, Disabled
}
