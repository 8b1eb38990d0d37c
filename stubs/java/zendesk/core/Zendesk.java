// Stand-in for the Zendesk Support SDK core (zendesk.core.Zendesk), not rebuilt: it keeps the identity of
// the user for the support services.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private volatile JwtIdentity identity;

    public void setIdentity(JwtIdentity identity) {
        this.identity = identity;
    }
}
