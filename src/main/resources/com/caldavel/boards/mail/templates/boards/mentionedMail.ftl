<#-- Boards e-mail, see mail.ftl -->
<#assign kind = "mention">
<#include "mail.ftl">
