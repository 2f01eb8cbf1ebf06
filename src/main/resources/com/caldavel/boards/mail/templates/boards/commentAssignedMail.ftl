<#-- Boards e-mail, see mail.ftl -->
<#assign kind = "commentAssigned">
<#include "mail.ftl">
