/*
 * IAM generations a login may redirect to.
 */
package org.fenlario.sso.header;

public enum RedirectLoginType {

    iam1,
    iam2
}
