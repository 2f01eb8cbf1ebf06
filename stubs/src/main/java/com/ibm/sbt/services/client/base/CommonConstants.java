// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.base.CommonConstants: the expected HTTP codes.
package com.ibm.sbt.services.client.base;

public class CommonConstants {

	public enum HTTPCode {
		OK(200), CREATED(201);

		private final int code;

		HTTPCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
