/*
 * Declares the base URL constant shared by the network code.
 */
package com.elvitia.machine.net;

public interface NetConst {
    String BASE_URL_POST = "https://api.service.example/";
}
