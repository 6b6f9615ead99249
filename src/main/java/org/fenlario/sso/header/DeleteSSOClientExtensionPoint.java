/*
 * Hook that is called before an SSO client is deleted.
 */
package org.fenlario.sso.header;

import org.fenlario.header.core.NoErrorCompletion;

public interface DeleteSSOClientExtensionPoint {

    void beforeDeleteSSOClient(String clientUuid, NoErrorCompletion noErrorCompletion);
}
