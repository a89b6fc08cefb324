package com.meltera.enterprisetwo.net.response;

/**
 * Fields shared by the account list responses of a native application.
 */
public class BaseAccountResponse {
}
