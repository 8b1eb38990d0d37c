// Stand-in for the Zendesk Support SDK core (zendesk.core.JwtIdentity), not rebuilt: a user identified by a
// JWT user token.
package zendesk.core;

public class JwtIdentity {

    private final String jwtUserIdentifier;

    public JwtIdentity(String jwtUserIdentifier) {
        this.jwtUserIdentifier = jwtUserIdentifier;
    }
}
