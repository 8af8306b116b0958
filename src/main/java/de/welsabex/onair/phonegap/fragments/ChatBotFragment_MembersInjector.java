/*
 * Fills the two injectable fields of a ChatBotFragment from providers that are held from
 * construction on. Each call to injectMembers asks every provider for a value once and writes it
 * into the fragment's package-visible field. create builds the injector. injectDataService and
 * injectMTextFormatHelper set one field each from a value the caller passes in.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.daos.chatbot.ChatBotDataService;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;

import javax.inject.Provider;

public final class ChatBotFragment_MembersInjector implements MembersInjector<ChatBotFragment> {
  private final Provider<ChatBotDataService> dataServiceProvider;

  private final Provider<TextFormatHelper> mTextFormatHelperProvider;

  public ChatBotFragment_MembersInjector(Provider<ChatBotDataService> dataServiceProvider,
      Provider<TextFormatHelper> mTextFormatHelperProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.mTextFormatHelperProvider = mTextFormatHelperProvider;
  }

  public static MembersInjector<ChatBotFragment> create(
      Provider<ChatBotDataService> dataServiceProvider,
      Provider<TextFormatHelper> mTextFormatHelperProvider) {
    return new ChatBotFragment_MembersInjector(dataServiceProvider, mTextFormatHelperProvider);
  }

  @Override
  public void injectMembers(ChatBotFragment instance) {
    // The data service set here also carries the chat messages across fragment recreation.
    instance.dataService = dataServiceProvider.get();
    instance.mTextFormatHelper = mTextFormatHelperProvider.get();
  }

  public static void injectDataService(ChatBotFragment instance,
      ChatBotDataService dataService) {
    instance.dataService = dataService;
  }

  public static void injectMTextFormatHelper(ChatBotFragment instance,
      TextFormatHelper mTextFormatHelper) {
    instance.mTextFormatHelper = mTextFormatHelper;
  }
}
