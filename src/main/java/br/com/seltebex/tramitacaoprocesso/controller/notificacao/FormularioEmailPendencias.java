/*
 * Carries everything one pending-items email needs: the recipient's name, the notification counts,
 * the access link, the client's name and the per-location counts. Lombok generates the getters,
 * setters, equals, hashCode and toString.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class FormularioEmailPendencias {
    private String nome;
    private RetornoNotificacaoProcessoVO notificacaoProcessoVO;
    private String link;
    private String nomeCliente;
    private List<LocalTramitacaoProcessoQuantidadeVO> localTramitacaoProcessoQuantidadeVO;

    /**
     * Parameter order differs from field order: counts first, then the person's name, the client's
     * name and only then the link. The two adjacent Strings compile without error if swapped.
     */
    public FormularioEmailPendencias(
            RetornoNotificacaoProcessoVO notificacaoProcessoVO,
            String nome,
            String nomeCliente,
            String link,
            List<LocalTramitacaoProcessoQuantidadeVO> localTramitacaoProcessoQuantidadeVO) {
        this.notificacaoProcessoVO = notificacaoProcessoVO;
        this.nome = nome;
        this.link = link;
        this.nomeCliente = nomeCliente;
        this.localTramitacaoProcessoQuantidadeVO = localTramitacaoProcessoQuantidadeVO;
    }
}
