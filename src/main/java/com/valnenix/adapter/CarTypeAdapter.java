package com.valnenix.adapter;

/**
 * 车型适配器
 */
public class CarTypeAdapter {
}
