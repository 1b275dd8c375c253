package service.client;

import android.content.Context;
import android.os.Looper;

import api.ApiClient;
import api.ApiSpec;

import clientimpl.ServiceClientImpl;

import settings.ClientSettings;

final class ServiceClientFactory
  extends ApiSpec.ClientBuilder
{
  @Override
  public final ApiSpec.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener failedListener)
  {
    // fails early when the options are of the wrong type
    options = (ServiceClientOptions)options;
    // The cast options are never used past the cast; the client's options come only from settings.
    return new ServiceClientImpl(context, looper, true, settings, ServiceClientImpl.buildOptions(settings), connectionCallbacks, failedListener);
  }
}
