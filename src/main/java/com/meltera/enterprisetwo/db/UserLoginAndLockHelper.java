package com.meltera.enterprisetwo.db;

public class UserLoginAndLockHelper {
}
