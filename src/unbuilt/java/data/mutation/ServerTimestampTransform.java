package data.mutation;

import com.google.protobuf.m1_2;
import com.google.protobuf.w_2;

import firebase.Timestamp;
import model.ServerTimestamps;
import proto.MapValue;
import proto.Value;

/** A field transform that generates the current server time. */
public final class ServerTimestampTransform implements TransformOperation {

  public ServerTimestampTransform() {}

  /** Singleton instance since stateless. */
  public static final ServerTimestampTransform INSTANCE = new ServerTimestampTransform();

  /** Builds the local placeholder value for a pending server timestamp. */
  @Override
  public Value applyToLocalView(Timestamp localWriteTime, Value previousValue) {
    // The placeholder is a map with the keys __type__, __local_write_time__ and, if present,
    // __previous_value__
    w_2.a_2 sentinelBuilder = Value.e0();
    sentinelBuilder.m();
    Value.I((Value) sentinelBuilder.b, "server_timestamp");
    Value serverTimestampValue = (Value) sentinelBuilder.k();

    Value.a_2 localWriteTimeBuilder = Value.e0();
    m1_2.a_2 timestampBuilder = m1_2.M();
    long seconds = localWriteTime.a;
    timestampBuilder.m();
    m1_2.H(timestampBuilder.b, seconds);
    timestampBuilder.m();
    m1_2.I(timestampBuilder.b, localWriteTime.b);
    localWriteTimeBuilder.v(timestampBuilder);
    Value localWriteTimeValue = localWriteTimeBuilder.k();

    MapValue.a_2 mapValue = MapValue.N();
    mapValue.q(serverTimestampValue, "__type__");
    mapValue.q(localWriteTimeValue, "__local_write_time__");

    // Store the previous value, unwrapping an earlier server timestamp placeholder
    if (ServerTimestamps.c(previousValue)) {
      previousValue = ServerTimestamps.b(previousValue);
    }

    // With a null previous value the __previous_value__ key is left out of the map.
    if (previousValue != null) {
      mapValue.q(previousValue, "__previous_value__");
    }

    Value.a_2 resultBuilder = Value.e0();
    resultBuilder.t(mapValue);
    return resultBuilder.k();
  }

  /**
   * Returns the value sent back by the backend.
   */
  @Override
  public Value applyToRemoteDocument(Value previousValue, Value transformResult) {
    // previousValue is ignored; the local placeholder is replaced outright by the result the
    // backend sent.
    return transformResult;
  }

  @Override
  public Value computeBaseValue(Value currentValue) {
    // null means this transform stores no base value.
    return null;
  }
}
