package app.cache;

import okio.Sink;

/**
 * Callers write through body() and call abort() to give up the request.
 */
public interface CacheRequest {
  Sink body();

  /**
   * Aborts this request.
   */
  void abort();
}
