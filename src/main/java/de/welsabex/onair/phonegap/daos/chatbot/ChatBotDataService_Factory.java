/*
 * Dagger factory for ChatBotDataService. get and provideInstance build a new service on each call
 * from the current values of the API and user-service providers. create wraps the providers in a
 * factory, and newChatBotDataService builds the service directly from the given objects without
 * any provider.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

import dagger.internal.Factory;

import de.welsabex.onair.phonegap.daos.FirebaseUserService;

import javax.inject.Provider;

public final class ChatBotDataService_Factory implements Factory<ChatBotDataService> {
  private final Provider<ChatBotApi> chatBotApiProvider;

  private final Provider<FirebaseUserService> userServiceProvider;

  public ChatBotDataService_Factory(
      Provider<ChatBotApi> chatBotApiProvider, 
      Provider<FirebaseUserService> userServiceProvider) {
    this.chatBotApiProvider = chatBotApiProvider;
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public ChatBotDataService get() {  
    // Nothing here keeps a single instance; each get constructs a new service.
    return provideInstance(chatBotApiProvider, userServiceProvider);
  }

  public static ChatBotDataService provideInstance(
      Provider<ChatBotApi> chatBotApiProvider, 
      Provider<FirebaseUserService> userServiceProvider) {
    return new ChatBotDataService(
        chatBotApiProvider.get(), 
        userServiceProvider.get());
  }

  public static ChatBotDataService_Factory create(
      Provider<ChatBotApi> chatBotApiProvider, 
      Provider<FirebaseUserService> userServiceProvider) {
    return new ChatBotDataService_Factory(
        chatBotApiProvider, 
        userServiceProvider);
  }

  public static ChatBotDataService newChatBotDataService(
      ChatBotApi api, FirebaseUserService userService) {
    return new ChatBotDataService(api, userService);
  }
}
