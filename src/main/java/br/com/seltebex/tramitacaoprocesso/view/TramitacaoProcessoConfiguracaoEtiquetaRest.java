/*
 * Serves /config-etiqueta: reading and saving the label configuration, plus two option lists used
 * to fill selects. Every endpoint delegates with no extra logic to ConfiguracaoEtiquetaService,
 * injected once through the constructor. The permission probes are inherited from the base class.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.etiqueta.ConfiguracaoEtiquetaFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.etiqueta.ConfiguracaoEtiquetaService;
import br.com.seltebex.tramitacaoprocesso.controller.configuracao.etiqueta.OpcaoModeloEtiquetaVO;
import br.com.seltebex.utils.front.OpcaoParaSelect;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/config-etiqueta")
public class TramitacaoProcessoConfiguracaoEtiquetaRest extends TramitacaoProcessoBaseRest {

    /**
     * Injected through the constructor and shared by every request this controller handles.
     */
    private final ConfiguracaoEtiquetaService configuracaoEtiquetaService;

    public TramitacaoProcessoConfiguracaoEtiquetaRest(ConfiguracaoEtiquetaService configuracaoEtiquetaService) {
        super("TramitacaoProcessoConfiguracaoEtiquetaRest");
        this.configuracaoEtiquetaService = configuracaoEtiquetaService;
    }

    /**
     * Needs only read permission, and no id is taken from the request.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping
    public ConfiguracaoEtiquetaFormulario buscar() {
        return configuracaoEtiquetaService.buscar();
    }

    /**
     * Saving requires alter rights, unlike the read endpoints, and returns messages rather than
     * the stored form.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PostMapping
    public EsMensagens gravar(@RequestBody ConfiguracaoEtiquetaFormulario form) {
        return configuracaoEtiquetaService.gravar(form);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/combo-modelos")
    public List<OpcaoModeloEtiquetaVO> comboModelos() {
        return configuracaoEtiquetaService.retornarListaModelos();
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    @GetMapping("/combo-formatos")
    public List<OpcaoParaSelect> comboFormatos() {
        return configuracaoEtiquetaService.retornarListaFormatos();
    }
}
