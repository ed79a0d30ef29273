/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package cn.valririo.www.mo;

public class ProductAttributeAndMappingAddDto {


}
