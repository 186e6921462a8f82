/*
 * Six identity-provider choices, with NONE meaning no provider.
 */
package SelbeVex;

public enum IdentityProvider {
	NONE,
	OKTA,
	ADFS,
	AZURE_AD,
	PING_FEDERATE,
	ONE_LOGIN
}
