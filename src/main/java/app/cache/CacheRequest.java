package app.cache;

import a9.b0_2;

/**
 * Callers write through body() and call abort() to give up the request.
 */
public interface CacheRequest {
  b0_2 body();

  /**
   * Aborts this request.
   */
  void abort();
}
