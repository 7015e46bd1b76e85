/*
 * Holds a switch's id, switch number and status, all set by the constructor.
 */
package com.evtator.smartcampus.swtchCtrl;

//按键参数类
public class SwtchParm {
	
	public  SwtchParm(String id,int swtch,int status){
		this.id=id;
		this.swtch=swtch;
		this.status=status;
	}
	
	public String id;
	public int swtch;
	public int status;
}
