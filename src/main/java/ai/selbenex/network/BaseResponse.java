package ai.selbenex.network;

/**
 * Envelope of a backend answer. Subclasses map their own JSON fields onto these four members;
 * the request helpers (ai.lorrenex.ext) treat a response as failed when isSuccess() is false and
 * hand getResponseData() to the caller otherwise.
 */
public abstract class BaseResponse<T> {

    public abstract boolean isSuccess();

    public abstract int getResponseCode();

    public abstract T getResponseData();

    public abstract String getResponseMsg();
}
