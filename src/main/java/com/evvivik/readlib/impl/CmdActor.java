/*
 * Bundles a command code and description with pluggable callbacks: a check that decides whether a
 * request may be sent, the sender, a validator and handler for the response, and a handler for
 * report messages. It holds these as mutable fields with getters and setters and never invokes
 * them itself. The nested interfaces define each callback's contract, and
 * ResponseValidatorCurrency provides a validator that reads a status byte from the response
 * buffer.
 */
package com.evvivik.readlib.impl;

import com.evvivik.readlib.util.CacheNode;

/**
 * @描述 电子标签操作的封装，整合了电子标签操作所需的几大组件
 */
public class CmdActor {
	private int cmdCode;							//指令编码（应在协议指令编码范围内）
	private String description;				//指令描述
	private RequestValidator requestValidator;			//请求验证器
	private Requestor requestor;							//请求器
	/**
	 * Defaults to true. Only the full constructor or the setter can change it.
	 */
	private boolean needNotifyRequestor = true;			//是否需要通知请求器
	private ResponseValidator responseValidator;		//响应验证器
	private ResponseUtilizer responseUtilizer;			//响应处理器
	private ReportUtilizer reportUtilizer;				//报告处理器

	/**
	 * Leaves every callback field null until its setter is called, and needNotifyRequestor at
	 * true.
	 */
	public CmdActor(int cmdCode, String description){
		this.cmdCode = cmdCode;
		this.description = description;
	}

	public CmdActor(int cmdCode, String description, RequestValidator requestValidator, Requestor requestor,
			boolean needNotifyRequestor, ResponseValidator responseValidator, ResponseUtilizer responseUtilizer,
			ReportUtilizer reportUtilizer) {
		this.cmdCode = cmdCode;
		this.description = description;
		this.requestValidator = requestValidator;
		this.requestor = requestor;
		this.needNotifyRequestor = needNotifyRequestor;
		this.responseValidator = responseValidator;
		this.responseUtilizer = responseUtilizer;
		this.reportUtilizer = reportUtilizer;
	}

	public int getCmdCode() {
		return cmdCode;
	}
	public void setCmdCode(int cmdCode) {
		this.cmdCode = cmdCode;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public RequestValidator getRequestValidator() {
		return requestValidator;
	}
	public void setRequestValidator(RequestValidator requestValidator) {
		this.requestValidator = requestValidator;
	}
	public Requestor getRequestor() {
		return requestor;
	}
	public void setRequestor(Requestor requestor) {
		this.requestor = requestor;
	}
	public boolean isNeedNotifyRequestor() {
		return needNotifyRequestor;
	}
	public void setNeedNotifyRequestor(boolean needNotifyRequestor) {
		this.needNotifyRequestor = needNotifyRequestor;
	}
	public ResponseValidator getResponseValidator() {
		return responseValidator;
	}
	public void setResponseValidator(ResponseValidator responseValidator) {
		this.responseValidator = responseValidator;
	}
	public ResponseUtilizer getResponseUtilizer() {
		return responseUtilizer;
	}
	public void setResponseUtilizer(ResponseUtilizer responseUtilizer) {
		this.responseUtilizer = responseUtilizer;
	}
	public ReportUtilizer getReportUtilizer() {
		return reportUtilizer;
	}
	public void setReportUtilizer(ReportUtilizer reportUtilizer) {
		this.reportUtilizer = reportUtilizer;
	}


	/**
	 * @返回值 0 通过，其它失败，并返回错误码
	 */
	public interface ResponseValidator {
		/**
		 * Returns 0 when the response passes; any other value is the error code to report.
		 */
		public int validate(CacheNode response);
	}
	
	/**
	 * 简单的ResponseValidator的实现类，以响应的第3个字节作为错误码
	 *
	 */
	public static class ResponseValidatorCurrency implements ResponseValidator{
		
		public ResponseValidatorCurrency(){
		}

		@Override
		public int validate(CacheNode response){
			// The response buffer must hold at least 3 bytes. A non-zero byte at index 2 is
			// returned as an unsigned value from 1 to 255: 0xFE gives 254, not -2. A zero byte
			// gives 0, meaning the response passed.
			if(response.getBuffer()[2]!=0x00)
				return response.getBuffer()[2]&0xFF;
			else
				return 0;
		}
	}

	/**
	 * @描述 验证请求是否合法
	 */
	public interface RequestValidator {
		/**
		 * 验证是否可发送请求
		 * @返回值 boolean 是否可发送请求
		 */
		public boolean validate();
	}

	/**
	 * @描述 请求发出器
	 */
	public interface Requestor {

		public int request();
	}

	/**
	 * 用于处理指令响应
	 */
	public interface ResponseUtilizer {
		/**
		 * Receives the whole response node for a command.
		 */
		public void utilize(CacheNode response);
	}

	/**
	 * 用于处理指令通知报告
	 */
	public interface ReportUtilizer {

		/**
		 * Receives a report message as a cache node, as opposed to a direct command response.
		 */
		public void utilize(CacheNode report);
	}
}
