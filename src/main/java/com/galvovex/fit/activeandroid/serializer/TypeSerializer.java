/*
 * Abstract contract for converting values between a deserialized type and a serialized type;
 * subclasses report both classes and map Object values each way.
 */
package com.galvovex.fit.activeandroid.serializer;

public abstract class TypeSerializer
{
	//////////////////////////////////////////////////////////////////////////////////////
	// ABSTRACT METHODS
	//////////////////////////////////////////////////////////////////////////////////////

	public abstract Class<?> getDeserializedType();
	public abstract Class<?> getSerializedType();
	public abstract Object serialize(Object data);
	public abstract Object deserialize(Object data);
}
