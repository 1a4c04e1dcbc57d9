/*
 * Holds the native settings a client is created from: server host and port, a secure flag, API id,
 * app, system and device descriptions, language, storage folder, encryption password, update and
 * layer options, and a list of supported type codes. Each setter writes straight into the
 * Java-owned native record. GpClient.create then passes that record's address to the native
 * client.
 */
package org.gp.libclient;

public class GpEnvironment {
	protected transient boolean ownsMemory;
	private transient long nativePtr;

	protected GpEnvironment(long ptr, boolean memoryOwnedByJava) {
		ownsMemory = memoryOwnedByJava;
		nativePtr = ptr;
	}

	protected static long getCPtr(GpEnvironment obj) {
		return (obj == null) ? 0 : obj.nativePtr;
	}

	public void setDisableUpdates(int disableUpdates) {
		// The flag is an int rather than a boolean because the native setter takes an int.
		libclientJNI.gp_environment_disable_updates_set(nativePtr, this, disableUpdates);
	}

	public void setLayer(int layer) {
		libclientJNI.gp_environment_layer_set(nativePtr, this, layer);
	}

	public void setEncryptionPassword(String encryptionPassword) {
		libclientJNI.gp_environment_encryption_password_set(nativePtr, this, encryptionPassword);
	}

	public void setLangCode(String langCode) {
		libclientJNI.gp_environment_lang_code_set(nativePtr, this, langCode);
	}

	public void setSystemVersion(String systemVersion) {
		libclientJNI.gp_environment_system_version_set(nativePtr, this, systemVersion);
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		// Frees the record only when Java allocated it, clearing ownsMemory first so a later
		// finalize does nothing. Zeroing nativePtr makes repeat calls no-ops.
		if (nativePtr != 0) {
			if (ownsMemory) {
				ownsMemory = false;
				libclientJNI.delete_gp_environment(nativePtr);
			}
			nativePtr = 0;
		}
	}

	public void setDeviceModel(String deviceModel) {
		libclientJNI.gp_environment_device_model_set(nativePtr, this, deviceModel);
	}

	public void setDocumentsFolder(String documentsFolder) {
		libclientJNI.gp_environment_documents_folder_set(nativePtr, this, documentsFolder);
	}

	public void setSupportedTypesCount(int supportedTypesCount) {
		// The count is kept apart from the array given to setSupportedTypes because that call
		// passes only an address, which carries no length.
		libclientJNI.gp_environment_supported_types_count_set(nativePtr, this, supportedTypesCount);
	}

	public GpEnvironment() {
		this(libclientJNI.new_gp_environment(), true);
	}

	/**
	 * Server address; with port 0 the host carries it as "host:port".
	 */
	public void setHost(String host) {
		libclientJNI.gp_environment_host_set(nativePtr, this, host);
	}

	public void setPort(int port) {
		libclientJNI.gp_environment_port_set(nativePtr, this, port);
	}

	public void setSecure(int secure) {
		libclientJNI.gp_environment_secure_set(nativePtr, this, secure);
	}

	public void setApiId(int apiId) {
		libclientJNI.gp_environment_api_id_set(nativePtr, this, apiId);
	}

	public void setAppVersion(String appVersion) {
		libclientJNI.gp_environment_app_version_set(nativePtr, this, appVersion);
	}

	public void setSupportedTypes(LongLongArray supportedTypes) {
		// Only the array's native address is passed, and a null array gives 0. The LongLongArray
		// itself still needs GpClient.deleteLongLongArray to be freed.
		libclientJNI.gp_environment_supported_types_set(nativePtr, this, LongLongArray.getCPtr(supportedTypes));
	}
}
