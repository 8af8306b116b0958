package de.evlator.libPayment.googlePlay.model;

/**
 * A coupon that carries a purchase to another device. Google Play has none to give, so
 * PaymentContext never hands one out.
 */
public class CrossDeviceCoupon {
}
