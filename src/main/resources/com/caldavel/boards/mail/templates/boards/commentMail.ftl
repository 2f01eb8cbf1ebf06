<#-- Boards e-mail, see mail.ftl -->
<#assign kind = "comment">
<#include "mail.ftl">
