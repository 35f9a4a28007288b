package com.elvalio.itelmobiledialer.ims;

/**
 * Type of SendMessageActivity.attachmentMenu, a field the activity never sets or reads; the
 * attachment choices are offered by MultimediaShareFragment instead.
 */
final class AttachmentMenu {
}
