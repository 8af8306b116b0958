// Stand-in for the consent SDK v3 (net.norrorel.cm_sdk_android_v3): UserConsentStatus, UserChoiceStatus
// and ConsentStatus.
package net.norrorel.cm_sdk_android_v3

/** CHOICE_EXISTS must stay first: the app treats any later value as "the layer must be shown". */
enum class UserChoiceStatus { CHOICE_EXISTS, NO_CHOICE }

data class UserConsentStatus(val hasUserChoice: UserChoiceStatus, val tcf: String)

enum class ConsentStatus { CHOICE_DOESNT_EXIST, GRANTED, DENIED }
