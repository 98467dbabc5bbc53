// Stand-in for React Native's Promise (React Native is not on this machine).
package com.facebook.react.bridge;

/**
 * React Native's Promise also has reject overloads that take a code and message.
 */
public interface Promise {

    void resolve(Object value);

    void reject(Throwable throwable);
}
