/*
 * Holds one process's id, name and type, set once in the constructor and read through getters.
 */
package com.galdatix.performancemonitor;

public class Processes {
    int pid;
    String p_name;
    String p_type;
    Processes(int id,String name,String type){
    	pid=id;
    	p_name=name;
    	p_type=type;
    }
	int getId(){return pid;}
	String getP_Name(){return p_name;}
	String getP_Type(){return p_type;}
}
