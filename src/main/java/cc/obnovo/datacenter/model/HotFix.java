/*
 * Plain holder for a patch record: package id, app version code as text, patch version as an int,
 * patch URL and an issue rule. It has only getters and setters, with no parcelling or logic.
 */
package cc.obnovo.datacenter.model;

public class HotFix {

	private int id;
	private int package_id;
	/**
	 * Stored as a String, unlike patch_version, so numeric comparison of app versions needs
	 * parsing.
	 */
	private String app_version_code;
	private int patch_version;
	private String patch_url;
	private int issue_rule;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPackage_id() {
		return package_id;
	}

	public void setPackage_id(int package_id) {
		this.package_id = package_id;
	}

	public String getApp_version_code() {
		return app_version_code;
	}

	public void setApp_version_code(String app_version_code) {
		this.app_version_code = app_version_code;
	}

	public int getPatch_version() {
		return patch_version;
	}

	public void setPatch_version(int patch_version) {
		this.patch_version = patch_version;
	}

	public String getPatch_url() {
		return patch_url;
	}

	public void setPatch_url(String patch_url) {
		this.patch_url = patch_url;
	}

	public int getIssue_rule() {
		return issue_rule;
	}

	public void setIssue_rule(int issue_rule) {
		this.issue_rule = issue_rule;
	}

}
