package com.stratadata.model3.user;

public class UserService {
}
