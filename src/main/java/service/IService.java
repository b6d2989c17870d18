/*
 * Marker type for the services that ServiceManager stores and returns.
 */
package service;

public interface IService {
}
