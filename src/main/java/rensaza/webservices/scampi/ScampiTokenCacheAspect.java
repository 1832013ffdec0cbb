/*
 * Keeps an MSAL token cache as a serialized string in this instance's memory. afterCacheAccess
 * saves it, and beforeCacheAccess reloads it.
 */
package rensaza.webservices.scampi;

import com.microsoft.aad.msal4j.ITokenCacheAccessAspect;
import com.microsoft.aad.msal4j.ITokenCacheAccessContext;

/**
 * In-memory storage of access tokens.
 */
public class ScampiTokenCacheAspect implements ITokenCacheAccessAspect {

    private String data = "";

    @Override
    public void beforeCacheAccess(ITokenCacheAccessContext context) {
        // Before the first save the string is empty, so nothing is loaded.
        if (!data.isEmpty())
            context.tokenCache().deserialize(data);
    }

    @Override
    public void afterCacheAccess(ITokenCacheAccessContext context) {
        data = context.tokenCache().serialize();
    }
}
