package com.norriria.models;

/**
 * Reply of a recharge or bill payment. The payment tasks declare a field of this type but read
 * nothing from it, so it carries no members.
 */
public class RechargeResponse {
}
