/*
 * Plain gateway record in which the ports are strings while the connection mode is an int.
 */
package com.dravavik.bms.bmsv4_mrsmart.Model;

public class Model_Gateway {
    public int id;
    public String name;
    public String local_ip;
    public String localport;
    public String ptpport;
    public String p2p_ip;
    public int conmode;
}
