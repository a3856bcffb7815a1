package com.zenrira.collectinfo.model;

import java.io.Serializable;

/**
 * 实体基类。Beans travel in Bundles (putSerializable), so every model and everything it holds is Serializable.
 */
public class BaseBean implements Serializable {
}
