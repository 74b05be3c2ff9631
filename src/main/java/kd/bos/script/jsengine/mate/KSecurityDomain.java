package kd.bos.script.jsengine.mate;

import java.security.PermissionCollection;
import java.security.ProtectionDomain;

/**
 * The security domain that scripts are compiled with; generated classes get its permissions.
 */
public class KSecurityDomain {

	private final PermissionCollection permissions;

	public KSecurityDomain(PermissionCollection permissions) {
		this.permissions = permissions;
	}

	public ProtectionDomain createProtectionDomain(String className) {
		return new ProtectionDomain(null, permissions);
	}
}
