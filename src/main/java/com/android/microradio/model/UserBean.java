/*
 * User account record extending BaseBean with identity, login, contact and profile fields; sex is
 * an int while age is a String.
 */
package com.android.microradio.model;

public class UserBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	public String id;
	public String username;
	public String nickname;
	public String age;
	public int sex;
	public String password;
	public String mobile;
	
	public String portraiturl;
	public String registtime;
	public String wxUnionId;
	
}
