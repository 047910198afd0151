package com.valnenix.adapter;

/**
 * 车型适配器（MySendGoods 只声明了这个字段，没有用到）
 */
public class CarTypeAdapter {
}
