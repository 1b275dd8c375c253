package service.client;

import api.ApiSpec;

import clientimpl.ServiceCallbacks;

/**
 * Client whose callbacks can be set after it is built.
 */
public interface ServiceClientInterface
  extends ApiSpec.Client
{
  public abstract void disconnect();
  
  public abstract void setCallbacks(ServiceCallbacks callbacks);
}
