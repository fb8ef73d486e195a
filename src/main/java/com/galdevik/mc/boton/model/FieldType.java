/*
 * Enum with a single constant, so every column typed through it is TEXT.
 */
package com.galdevik.mc.boton.model;

/**
 * Tipo SQL de columna que Condition usa en CREATE TABLE.
 */
public enum FieldType {
    TEXT
}
