/*
 * Lombok accessors expose URL data as string maps and URL groups as select options.
 */
package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class LinksVO {

    List<Map<String, String>> dadosUrl;

    List<OpcaoParaSelect> dadosGrupoUrl;

}
