/*
 * A Fresco cache key whose identity is the source string plus resize, rotation and decode options.
 * The hash is computed once in the constructor, and equals compares it before comparing the
 * fields. The postprocessor key and name, the caller context and the creation time are stored but
 * play no part in equality, hashing or toString.
 */
package com.valrivik.store.fresco;

import android.net.Uri;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Objects;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.time.RealtimeSinceBootClock;
import com.facebook.common.util.HashCodeUtil;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;

import java.util.Locale;

/**
 * Cache key factory relying on URI string, resize options, rotation options and decode options.
 */
public class RNCacheKeyFactory implements CacheKey {

    private final String mSourceString;
    final private ResizeOptions mResizeOptions;
    final private RotationOptions mRotationOptions;
    final private ImageDecodeOptions mImageDecodeOptions;
    final private int mHash;
    final private Object mCallerContext;
    private final long mCacheTime;
    private final CacheKey mPostprocessorCacheKey;
    private final String mPostprocessorName;

    public RNCacheKeyFactory(
            String sourceString,
            ResizeOptions resizeOptions,
            RotationOptions rotationOptions,
            ImageDecodeOptions imageDecodeOptions,
            CacheKey postprocessorCacheKey,
            String postprocessorName,
            Object callerContext) {
        // The source string must be non-null; rotation options must also be non-null because their
        // hashCode is called directly, while null resize options hash as 0.
        mSourceString = Preconditions.checkNotNull(sourceString);
        mResizeOptions = resizeOptions;
        mRotationOptions = rotationOptions;
        mImageDecodeOptions = imageDecodeOptions;
        mPostprocessorCacheKey = postprocessorCacheKey;
        mPostprocessorName = postprocessorName;
        mHash = HashCodeUtil.hashCode(
                sourceString.hashCode(),
                mResizeOptions != null ? mResizeOptions.hashCode() : 0,
                mRotationOptions.hashCode(),
                imageDecodeOptions);
        mCallerContext = callerContext;
        // Creation time is read from the clock that counts time since boot and does not affect
        // equality.
        mCacheTime = RealtimeSinceBootClock.get().now();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RNCacheKeyFactory)) {
            return false;
        }
        RNCacheKeyFactory that = (RNCacheKeyFactory) o;
        // The int hash is compared first to rule out most unequal keys cheaply; Objects.equal
        // treats two nulls as equal.
        return mHash == that.mHash &&
                mSourceString.equals(that.mSourceString) &&
                Objects.equal(mResizeOptions, that.mResizeOptions) &&
                Objects.equal(mRotationOptions, that.mRotationOptions) &&
                Objects.equal(mImageDecodeOptions, that.mImageDecodeOptions);
    }

    @Override
    public int hashCode() {
        return mHash;
    }

    @Override
    public boolean containsUri(Uri uri) {
        return this.getUriString().contains(uri.toString());
    }

    @Override
    public String getUriString() {
        return mSourceString;
    }

    @Override
    public String toString() {
        // A null Locale means the format is not localized; the result reads
        // source_resize_rotation_decode_hash.
        return String.format(
                (Locale) null,
                "%s_%s_%s_%s_%d",
                mSourceString,
                mResizeOptions,
                mRotationOptions,
                mImageDecodeOptions,
                mHash);
    }
}
