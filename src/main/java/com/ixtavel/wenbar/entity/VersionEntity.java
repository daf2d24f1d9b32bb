/*
 * Holds version data as strings: the client, the version, an update-needed flag, and an update url
 * and message, each stored and returned as given.
 */
package com.ixtavel.wenbar.entity;

import com.easy.cn.ws.result.BaseResultEntity;

public class VersionEntity extends BaseResultEntity<VersionEntity> {

	private static final long serialVersionUID = 1L;

	private String client;
	private String version;
	/**
	 * No code here fixes which value of this flag means an update is needed, so callers must
	 * compare it with the exact value in use.
	 */
	private String isneedupdate;
	private String updateurl;
	private String updatemessage;

	public void setClient(String client) {
		this.client = client;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIsneedupdate() {
		return isneedupdate;
	}

	public void setIsneedupdate(String isneedupdate) {
		this.isneedupdate = isneedupdate;
	}

	public String getUpdateurl() {
		return updateurl;
	}

	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}

	public String getUpdatemessage() {
		return updatemessage;
	}

	public void setUpdatemessage(String updatemessage) {
		this.updatemessage = updatemessage;
	}
}
