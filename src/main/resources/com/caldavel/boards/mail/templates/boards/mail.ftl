<#-- The Boards e-mails: rendered once for the subject, then as the text/plain and the text/html body (__parameters).
     kind picks the texts of the resource bundle: <kind>.subject and <kind>.line, with {0} the sender, {1} the card, {2} the board. -->
<#assign p = __parameters>
<#assign nls = p.__resourceBundle>
<#assign shared = p.__sharedBundle>
<#assign card = (activity.node.name)!activity.name>
<#assign link = (activity.node.permalink)!activity.url>
<#assign line = nls(kind + ".line", notification.sender.name, card, activity.name)>
<#if p.__renderMode == "subject">
${nls(kind + ".subject", notification.sender.name, card, activity.name)}<#t>
<#elseif p.__mimeType == "text/plain">
${line}

${message}

${link}

--
${shared("footer")}
<#else>
<html><body>
<p><img src="cid:boards.png" alt="Boards"/></p>
<p>${line?html}</p>
<p>${message?html}</p>
<p><a href="${link?html}">${card?html}</a> - <a href="${activity.dashboard.url?html}">${shared("dashboard")?html}</a></p>
<p>${shared("footer")?html}</p>
</body></html>
</#if>
