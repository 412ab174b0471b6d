package br.com.seltebex.tramitacaoprocesso.controller.acesso.externo;

import java.util.List;
import java.util.UUID;

import lombok.Data;

/**
 *
 * Classe representativa da Sistema de acesso externo
 *
 *
 */
@Data
public class SistemaVO {

    /**
     * id do sistema
     */
    private UUID idSistema;

    /**
     * nome do sistema
     */
    private String nome;

    /**
     * imagem associado ao sistema
     */
    private String imagemBase64;

    /**
     * instancias associadas ao sistema atual
     */
    private List<InstanciaSistemaVO> instancias;

}
